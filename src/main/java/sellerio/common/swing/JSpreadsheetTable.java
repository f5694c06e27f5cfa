/*
 * Shows a two-dimensional array as a read-only, spreadsheet-style table inside a scroll pane, with
 * a numbered row-header column and whole-row, whole-column and select-all clicks. The constructor
 * picks one of two layouts: null or empty data gives a "No data available" label, and otherwise
 * init builds the data table and the row headers. With no data, table stays null, so the selection
 * and count methods return -1 or do nothing. Header, row-number and corner clicks all pass through
 * handleSelectionKeys, so Shift extends a range and Control toggles a single row or column.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import sellerio.common.util.internal.LanguageEncoder;

public class JSpreadsheetTable extends JScrollPane {

	/**
	 * Stays null when the constructor received no data; every public accessor checks this first.
	 */
	private JTable table = null;
	private JTable rowHeaders;
	private Object[][] data;
	private String[] columnNames;

	public JSpreadsheetTable(Object[][] data,
	                         String[] columnNames) {
		// Scrollbars appear only when the table outgrows the viewport.
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.data = data;
		this.columnNames = columnNames;
		// Both null and zero-length data take the placeholder path, so init only ever sees at
		// least one data row.
		if( data == null || data.length == 0){
			createEmptyDataPanel();
		}else{
			init();
		}

	}

	/**
	 * Returns -1 both when there is no table and when no row is selected, because an empty
	 * selection model reports -1 as its minimum.
	 */
	public int getFirstSelectedRowIndex() {
		if (table == null) {
			return -1;
		}
		return table.getSelectionModel().getMinSelectionIndex();
	}

	public int getLastSelectedRowIndex() {
		if (table == null) {
			return -1;
		}
		return table.getSelectionModel().getMaxSelectionIndex();
	}

	public int getFirstSelectedColumnIndex() {
		if (table == null) {
			return -1;
		}
		return table.getColumnModel().getSelectionModel().getMinSelectionIndex();
	}

	public int getLastSelectedColumnIndex() {
		if (table == null) {
			return -1;
		}
		return table.getColumnModel().getSelectionModel().getMaxSelectionIndex();
	}

	/**
	 * A negative bound of any kind clears the whole selection instead of selecting a partial
	 * range; otherwise the rows and columns between the given bounds form the selected block.
	 */
	public void setSelection(int minRow, int minColumn, int maxRow, int maxColumn) {
		if (table == null) {
			return;
		}
		if (minRow < 0 || minColumn < 0 || maxRow < 0 || maxColumn < 0) {
			clearSelection();
		} else {
			// Interval includes the endpoints
			table.getColumnModel().getSelectionModel().setSelectionInterval(minColumn, maxColumn);
			table.getSelectionModel().setSelectionInterval(minRow, maxRow);
		}
	}

	public void clearSelection() {
		if (table == null) {
			return;
		}
		table.clearSelection();
	}

	/**
	 * The -1 tells a caller that there is no table; with a table there is at least one row,
	 * because empty data never builds one.
	 */
	public int getRowCount() {
		if (table == null) {
			return -1;
		}
		return table.getRowCount();
	}

	public int getColumnCount() {
		if (table == null) {
			return -1;
		}
		return table.getColumnCount();
	}

	private void createEmptyDataPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// Pads the placeholder label by 20 pixels on each side.
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JLabel label = new JLabel(LanguageEncoder.getText("No data available"));
		panel.add("Center", label);
		this.setViewportView(panel);
	}

	/**
	 * Beyond the scroll pane itself, the listener is attached to the data cells, the column
	 * header, the row numbers and the top-left corner, so it hears clicks anywhere. It is attached
	 * only to components that already exist when it is called.
	 */
	public synchronized void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		if (table != null) {
			table.addMouseListener(listener);
			table.getTableHeader().addMouseListener(listener);
		}
		if (rowHeaders != null) {
			rowHeaders.addMouseListener(listener);
		}
		if (getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER) != null) {
			getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER).addMouseListener(listener);
		}
	}

	/**
	 * Runs only with non-empty data; it wires the header, row-number and corner listeners that
	 * drive the spreadsheet-style selection.
	 */
	private void init() {
		TableModel tableModel = new NotEditableTableModel(data, columnNames);
		table = new JTable(tableModel);
		table.getTableHeader().addMouseListener(new SelectColumnMouseListener());
		// Fixed column order keeps header positions and the column indices passed to the selection
		// model in step.
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		// Allowing both row and column selection in a single interval makes the selection a
		// rectangular block of cells.
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		SwingUtil.calcColumnWidths(table);

		// Row Headers

		TableModel rowHeaderModel = new RowNumberModel(data.length);
		rowHeaders = new JTable(rowHeaderModel);
		rowHeaders.addMouseListener(new SelectRowMouseListener());
		rowHeaders.getTableHeader().setReorderingAllowed(false);
		rowHeaders.setRowSelectionAllowed(false);
		rowHeaders.setColumnSelectionAllowed(false);

		TableColumnModel columnModel = rowHeaders.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		TableCellRenderer tableCellRenderer = new RowHeaderCellRenderer();
		column.setCellRenderer(tableCellRenderer);

		// Narrows the row-header viewport to the width the number column actually needs, while
		// keeping its preferred height.
		Dimension d = rowHeaders.getPreferredScrollableViewportSize();
		d.width = rowHeaders.getPreferredSize().width;
		rowHeaders.setPreferredScrollableViewportSize(d);

		// Zero spacing lets the header-style cell borders touch, the way real header cells do.
		rowHeaders.setIntercellSpacing(new Dimension(0, 0));
		rowHeaders.getTableHeader().addMouseListener(new SelectAllMouseListener());


		this.setViewportView(table);
		this.setRowHeaderView(rowHeaders);

		// The row-header table's own blank header fills the top-left corner;
		// SelectAllMouseListener is attached to it above.
		this.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
		               rowHeaders.getTableHeader());
	}

	/**
	 * Paints row numbers so they look like column header cells: centred, in the header's colours
	 * and font.
	 */
	private class RowHeaderCellRenderer extends DefaultTableCellRenderer {

		private Border focusBorder;
		private Border nofocusBorder;

		public RowHeaderCellRenderer() {
			super();
			setOpaque(true);
		}

		/** Overrides <code>JComponent.updateUI</code>. */
		public void updateUI() {
			super.updateUI();
			Border b = UIManager.getBorder("TableHeader.cellBorder");
			Border b2 = UIManager.getBorder("Table.focusCellHighlightBorder");
			focusBorder =
				new BorderUIResource.CompoundBorderUIResource(b, b2);
			Insets innerMargin = b2.getBorderInsets(this);
			nofocusBorder =
				new BorderUIResource.CompoundBorderUIResource(b,
			                                                 BorderFactory.createEmptyBorder(innerMargin.top,
		    innerMargin.left,
		    innerMargin.bottom,
		    innerMargin.right));
		}

		/**
		 * Renders a row number styled like a table header cell.
		 *
		 * @param jtable The <code>JTable</code> we're painting.
		 * @param object The value returned by <code>JTable.getValueAt(row, column)</code>.
		 * @param isSelected True if the cell is selected.
		 * @param hasFocus True if the cell has focus.
		 * @param row The row of the cell being rendered.
		 * @param column The column of the cell being rendered.
		 */
		public Component getTableCellRendererComponent(JTable jtable, Object object,
		                                               boolean isSelected,
		                                               boolean hasFocus,
		                                               int row,
		                                               int column) {
			// A null table falls back to the look-and-feel header defaults.
			if (jtable != null) {

				JTableHeader jtableheader = jtable.getTableHeader();

				setBackground(jtableheader.getBackground());
				setForeground(jtableheader.getForeground());
				setBorder(jtableheader.getBorder());
				setFont(jtableheader.getFont());
				setEnabled(jtableheader.isEnabled());

			} else {

				setBackground(UIManager.getColor("TableHeader.background"));
				setForeground(UIManager.getColor("TableHeader.foreground"));
				setFont(UIManager.getFont("TableHeader.font"));
				setEnabled(true);

			}

			setHorizontalAlignment(SwingConstants.CENTER);
			// The focus state picks one of the two borders prepared in updateUI.
			if (hasFocus) {
				setBorder(focusBorder);
			} else {
				setBorder(nofocusBorder);
			}

			// The value is the Integer from RowNumberModel; for example, row 0 displays "1".
			setValue(object);

			return this;
		}

	}

	/**
	 * Returning false from isCellEditable means a double-click never opens a cell editor.
	 */
	private class NotEditableTableModel extends DefaultTableModel {

		public NotEditableTableModel(Object[][] data,
		                             String[] columnNames) {
			super(data, columnNames);
		}

		public boolean isCellEditable(int row,
		                              int column) {
			return false;
		}
	}

	/**
	 * Holds no data of its own: it computes one 1-based number per row.
	 */
	private class RowNumberModel extends AbstractTableModel {
		private int rowCount;
		public RowNumberModel(int rows) {
			rowCount = rows;
		}
		public String getColumnName(int column) {
			// An empty name keeps the corner header blank.
			return "";
		}

		public Class getColumnClass(int column) {
			return Integer.class;
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return rowCount;
		}

		public Object getValueAt(int row,
		                         int column) {
			// Converts the 0-based index to a 1-based label, so row 4 shows 5.
			return row + 1;
		}

		public boolean isCellEditable(int row,
		                              int column) {
			return false;
		}
	}

	/**
	 * Button Select All
	 */
	private class SelectAllMouseListener extends MouseAdapter {
		/**
		 * Reacts only to a left click on an enabled corner, and only when some kind of selection
		 * is allowed; it then selects every column and every row.
		 */
		public void mouseClicked(MouseEvent e) {
			if (table.getRowSelectionAllowed() == false
			    && table.getColumnSelectionAllowed() == false) {
				// nothing to do
				return;
			}
			// ENABLED
			Component component = e.getComponent();
			if (component.isEnabled() == false) {
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1) { // only accept Left CLICK
				return;
			}

			ListSelectionModel lsm = table.getColumnModel().getSelectionModel();
			lsm.setSelectionInterval(0, table.getColumnCount() - 1);
			lsm = table.getSelectionModel();
			lsm.setSelectionInterval(0, table.getRowCount() - 1);
		}
	}

	private class SelectRowMouseListener extends MouseAdapter {

		/**
		 * A left click on a row number selects every column and passes the clicked row to
		 * handleSelectionKeys, which makes the whole row the selection or extends or toggles it.
		 */
		public void mouseClicked(MouseEvent e) {
			if (table.getRowSelectionAllowed() == false) {
				// nothing to do
				return;
			}
			// ENABLED
			Component component = e.getComponent();
			if (component.isEnabled() == false) {
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1) { // only accept Left CLICK
				return;
			}

			Point p = e.getPoint();
			ListSelectionModel lsm = table.getColumnModel().getSelectionModel();
			lsm.setSelectionInterval(0, table.getColumnCount() - 1);
			// The point is measured in the row-header table's coordinates, and its rows line up
			// with the data rows.
			int row = rowHeaders.rowAtPoint(p);
			// Toggle behavior of Control key
			lsm = table.getSelectionModel();
			handleSelectionKeys(e, lsm, row);

		}
	}

	private class SelectColumnMouseListener extends MouseAdapter {

		/**
		 * Clicking a column header selects all rows and then applies the click to that column.
		 * Unlike the row and corner listeners, it does not check the mouse button or whether the
		 * component is enabled.
		 */
		public void mouseClicked(MouseEvent e) {

			JTableHeader header = table.getTableHeader();
			TableColumnModel columnModel = header.getColumnModel();
			// Column selection not allowed!!!
			if (columnModel.getColumnSelectionAllowed() == false) {
				return;
			}
			Point p = e.getPoint();
			int column = header.columnAtPoint(p);
			// columnAtPoint returns -1 if no column
			if (column == -1) {
				// Nothing to do
				return;
			}

			int rows = table.getRowCount();
			// The row-count guard avoids the interval 0..-1, which the table would reject.
			if (rows != 0) {
				table.setRowSelectionInterval(0, rows - 1);
			}
			// Toggle behavior of Control key
			ListSelectionModel lsm = columnModel.getSelectionModel();
			handleSelectionKeys(e, lsm, column);

		}
	}

	/**
	 * Common code for processing mouse clicks based on whether the control or
	 * shift keys are pressed.
	 *
	 *@param e        the triggering mouse event
	 *@param lsm      the active list selection model
	 *@param newIndex the index of the row or column at the event location
	 */
	private void handleSelectionKeys(MouseEvent e,
	                                 ListSelectionModel lsm,
	                                 int newIndex) {
		// Shift with an anchor removes the old anchor-to-lead range, then gives anchor..newIndex
		// the anchor's state. Example: anchor 2 is selected and the lead is 5; a Shift-click on 3
		// removes 2..5 and adds 2..3.
		if (e.isShiftDown()) {
			int anchorIndex = lsm.getAnchorSelectionIndex();
			int leadIndex = lsm.getLeadSelectionIndex();
			if (anchorIndex != -1) {
				boolean oldAdjusting = lsm.getValueIsAdjusting();
				// Marking the model as adjusting groups the remove and add steps into one change
				// for listeners; the previous flag is restored afterwards.
				lsm.setValueIsAdjusting(true);
				//
				// Undo the previous anchor-to-lead range, then give the
				// anchor-to-new-index range the anchor's selection state.
				//

				boolean anchorSelected = lsm.isSelectedIndex(anchorIndex);
				if (leadIndex != -1) {
					if (anchorSelected) {
						lsm.removeSelectionInterval(anchorIndex, leadIndex);
					} else {
						lsm.addSelectionInterval(anchorIndex, leadIndex);
					}
				}
				if (anchorSelected) {
					lsm.addSelectionInterval(anchorIndex, newIndex);
				} else {
					lsm.removeSelectionInterval(anchorIndex, newIndex);
				}
				lsm.setValueIsAdjusting(oldAdjusting);
			} else {
				// With no anchor yet, Shift behaves like a plain click.
				lsm.setSelectionInterval(newIndex, newIndex);
			}
		} else if (e.isControlDown()) {
			// Control flips the clicked index on or off and leaves the rest of the selection in
			// place.
			if (lsm.isSelectedIndex(newIndex)) {
				lsm.removeSelectionInterval(newIndex, newIndex);
			} else {
				lsm.addSelectionInterval(newIndex, newIndex);
			}
		} else {
			lsm.setSelectionInterval(newIndex, newIndex);
		}
	}
}
