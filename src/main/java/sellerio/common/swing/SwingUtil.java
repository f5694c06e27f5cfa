/*
 * Static Swing helpers: two searches up the parent chain, one for the nearest Frame and one for
 * the nearest JDialog, and a sizer that sets each table column's preferred width from what its
 * header and cells render.
 */
package sellerio.common.swing;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Helpers for Swing components.
 */
public class SwingUtil
{
    /**
     * Checks c itself first, then each ancestor; gives null when none is a Frame.
     */
    public static Frame findFrameParent(Component c)
    {
        for (; c != null; c = c.getParent())
            if (c instanceof Frame)
                return (Frame) c;
        return null;
    }

    /**
     * Walks up the parent chain to the nearest JDialog, or returns null when there is none.
     */
    public static JDialog findJDialogParent(Component c)
    {
        for (; c != null; c = c.getParent())
            if (c instanceof JDialog)
                return (JDialog) c;
        return null;
    }

    /**
     * Sets each column's preferred width to the widest of its header and its cells, plus the
     * column margin.
     */
    public static void calcColumnWidths(JTable table)
    {
        JTableHeader header = table.getTableHeader();
        // A table without a header gives no default header renderer, so only a column's own header
        // renderer is measured.
        TableCellRenderer defaultHeaderRenderer = header == null ? null : header.getDefaultRenderer();

        for (int col = 0; col < table.getColumnCount(); col++)
        {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 0;

            TableCellRenderer h = column.getHeaderRenderer();
            if (h == null)
                h = defaultHeaderRenderer;
            if (h != null)
            {
                // Row -1 marks the header cell to the renderer.
                Component c = h.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                width = c.getPreferredSize().width;
            }

            // Each row's cell is rendered to be measured, so the time grows with the row count.
            for (int row = 0; row < table.getRowCount(); row++)
            {
                TableCellRenderer r = table.getCellRenderer(row, col);
                Component c = r.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }

            // For example, a header 40 wide, a widest cell 65 wide and a margin of 1 give a
            // preferred width of 66.
            column.setPreferredWidth(width + table.getColumnModel().getColumnMargin());
        }
    }
}
